/*
 * Holds a user's profile in info: nickname, gender, age level, avatar, phone, and coupon and point
 * counts. All of these are read only through getters, and info stays null until it is filled.
 */
package com.elrotro.appstore.pb.model;

/**
 * User profile answer (findUserByUserId), despite its name. petName and imgUrl come
 * URI-encoded.
 */
public class UpdateResponse extends BaseResponse {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public UpdateResponse() {
    }

    /**
     * gender 1 boy, 0 girl; age is a level 1..5.
     */
    public static class Info {
        private String petName;
        /**
         * An int that stays 0 when missing, which reads the same as girl.
         */
        private int gender;
        /**
         * The level is not range-checked here, so a missing value shows up as 0, outside 1..5.
         */
        private int age;
        private String imgUrl;
        private String phone;
        /**
         * A plain count that is 0 both when there are none and when the field is missing.
         */
        private int couponNum;
        private int pointNum;

        public String getPetName() {
            return petName;
        }

        public int getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPhone() {
            return phone;
        }

        public int getCouponNum() {
            return couponNum;
        }

        public int getPointNum() {
            return pointNum;
        }
    }
}
