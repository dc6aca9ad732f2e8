package com.elrotro.media;

parcelable Lesson;
