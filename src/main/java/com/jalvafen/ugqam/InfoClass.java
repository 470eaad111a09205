/*
 * Defines two error-code constants and PlatformUserInfo, a mutable account record that
 * LoadActivity fills through FillUserData after login and after logout, then hands out through its
 * getters.
 */
package com.jalvafen.ugqam;

class InfoClass {

        public static int ERROR_CANCELED = 1;
        public static int ERROR_FAILED = 2;


        public static class PlatformUserInfo {

                public String userId;
                public int credit;
                public int platform;
                public String nickName;
                public String userName;
                public String avatar;
                public String email;
                public String phone;
                public String game;
                public String token;

                /**
                 * Starts credit and platform at -1; every string field stays null until something
                 * fills it.
                 */
                public PlatformUserInfo () {
                        credit = -1;
                        platform = -1;
                }


                /**
                 * Unlike the constructor, this sets credit to 0 and turns every string into an
                 * empty one.
                 */
                public void Clear () {
                        userId = "";
                        credit = 0;
                        platform = -1;
                        nickName = "";
                        userName = "";
                        avatar = "";
                        email = "";
                        phone = "";
                        game = "";
                        token = "";
                }

        }




}
