/*
 * Lists function entries, each pairing a display title with a drawable resource id. values()
 * returns them in declaration order, so FUNCTION_ID_MORE comes last.
 */
package com.elrotro.appstore.pb.home;

import com.elrotro.appstore.pb.R;

public interface HomeFunctions {
    enum FunctionId {
        FUNCTION_ID_LIFE_GROWING_UP("生活成长", R.drawable.home_ic_life),
        FUNCTION_ID_QUOTIENT_TRAINING("逆商培养", R.drawable.home_ic_culture),
        FUNCTION_ID_EMOTIONAL_CULTIVATION("情绪养成", R.drawable.home_ic_emotion),
        FUNCTION_ID_CHARACTER_SHAPING("品格塑造", R.drawable.home_ic_character),
        FUNCTION_ID_EMOTIONAL_INTELLIGENCE_ADVANCED("情商进阶", R.drawable.home_ic_eq),
        FUNCTION_ID_PARENT_CHILD_COMMUNICATION("亲子沟通", R.drawable.home_ic_communicate),
        FUNCTION_ID_GOOD_NIGHT_STORY("晚安故事", R.drawable.home_ic_story),
        FUNCTION_ID_PARENTS_WHISPER("父母悄悄话", R.drawable.home_ic_whisper),
        FUNCTION_ID_EXPERTS_QUESTION_ANSWER("专家问答", R.drawable.home_ic_qa),
        FUNCTION_ID_MORE("更多", R.drawable.home_ic_more);

        public String title;
        public int iconRes;

        /**
         * Enum constructors are implicitly private; each constant above calls this once when the
         * enum class initialises.
         */
        private FunctionId(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;

        }
    }
}
