/*
 * Adds nothing to BannerDetailVoteJob. The constructor passes the banner type, class id and user
 * id straight to it, so all the behaviour lives there.
 */
package com.elrotro.appstore.pb.task;

import com.elrotro.appstore.pb.jobs.BannerDetailVoteJob;

/**
 * The like on a lesson, sent from the story player's star, and on each of its state changes, with
 * the lesson's banner type, class id and the user id. It is the same vote as BannerDetailVoteJob.
 */
public class LessonTask extends BannerDetailVoteJob {

    public LessonTask(int bannerType, String classId, String userId) {
        super(bannerType, classId, userId);
    }
}
