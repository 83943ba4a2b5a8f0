package com.evsanix.vpn;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int connection = 2131165333;
        public static int delete = 2131165345;
        public static int ic_banner = 2131165357;
        public static int ic_crown = 2131165360;
        public static int ic_launcher_background = 2131165367;
        public static int input = 2131165378;
        public static int output = 2131165546;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820577;
        public static int config_error = 2131820620;
        public static int connection_test_available = 2131820621;
        public static int connection_test_error = 2131820622;
        public static int connection_test_error_status_code = 2131820623;
        public static int connection_test_fail = 2131820624;
        public static int connection_test_pending = 2131820625;
        public static int connection_test_testing = 2131820626;
        public static int device_not_supported = 2131820631;
        public static int gcm_defaultSenderId = 2131820644;
        public static int google_api_key = 2131820645;
        public static int google_app_id = 2131820646;
        public static int google_crash_reporting_api_key = 2131820647;
        public static int google_storage_bucket = 2131820648;
        public static int licenses = 2131820660;
        public static int private_policy = 2131820860;
        public static int project_id = 2131820861;
        public static int rate_us = 2131820865;
        public static int ready_to_start = 2131820866;
        public static int settings = 2131820875;
        public static int started = 2131820878;
        public static int starting = 2131820879;
        public static int stop = 2131820884;
        public static int stopped = 2131820885;
        public static int stopping = 2131820886;
        public static int wait_for_config = 2131820895;
        public static int yandex_ads_unit_id = 2131820896;
        public static int additional_functions = 2131820897;
        public static int enter_email_prompt = 2131820898;
        public static int get_premium = 2131820899;
        public static int last_update = 2131820900;
        public static int paid = 2131820901;
        public static int rate_me = 2131820902;
        public static int server = 2131820903;
        public static int servitor_url = 2131820904;
        public static int start_payment = 2131820905;
        public static int support = 2131820906;
        public static int version = 2131820907;
    }

    public static final class style {
        private style() {}

        public static int Theme_VpnForDummies = 2131886743;
    }
}
