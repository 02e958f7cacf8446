/*
 * Lists the overflow menu entries, each constant giving a fixed key string through getName and a
 * string resource id for its title through getTitleResId.
 */
package com.teltario.task.activity;

import com.teltario.task.R;
import com.teltario.updatesdk.ZenUiFamily;

public enum OverflowMenu {
    REFRESH {
        @Override
        public final String getName() {
            return "menu_refresh";
        }

        @Override
        public final int getTitleResId() {
            return R.string.task_refresh;
        }
    },
    SORTING {
        @Override
        public final String getName() {
            return "menu_sorting";
        }

        @Override
        public final int getTitleResId() {
            return R.string.sort_by_label;
        }
    },
    ACCOUNT {
        @Override
        public final String getName() {
            return "menu_account";
        }

        @Override
        public final int getTitleResId() {
            return R.string.account_header;
        }
    },
    SETTINGS {
        @Override
        public final String getName() {
            return "menu_settings";
        }

        @Override
        public final int getTitleResId() {
            return R.string.setting_menu;
        }
    },
    USERVOICE {
        @Override
        public final String getName() {
            return "menu_uservoice";
        }

        @Override
        public final int getTitleResId() {
            return R.string.uf_sdk_feedback_and_help;
        }
    },
    TUTORIAL {
        @Override
        public final String getName() {
            return "menu_tutorial";
        }

        @Override
        public final int getTitleResId() {
            return R.string.menu_tutorial;
        }
    },
    /**
     * The only entry whose title is not a fixed resource of this app: ZenUiFamily is asked for the
     * resource id each time the method is called.
     */
    ZENFAMILY {
        @Override
        public final String getName() {
            return "menu_zenfamily";
        }

        @Override
        public final int getTitleResId() {
            return ZenUiFamily.getZenUiFamilyTitle();
        }
    };

    /**
     * Abstract and package-private, so every constant must supply both methods and only code in
     * this package can call them.
     */
    abstract String getName();
    abstract int getTitleResId();
}
