package com.qualerix.mobile.sdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int activity_request_permission = 2131492961;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int base_default_image_round = 2131230813;
        public static final int base_default_image_square = 2131230814;
        public static final int base_default_image_square_radius15 = 2131230815;
        public static final int base_default_image_square_radius6 = 2131230816;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int common_activity_in = 2130771980;
        public static final int common_activity_out = 2130771981;

        private anim() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623979;
        public static final int app_name_base = 2131623980;
        public static final int base_accent_try_listening_asr = 2131623985;
        public static final int homebase_default_room_name = 2131624006;

        private string() {
        }
    }
}
