package com.tormelin.netprotocol;

/**
 * Codes the style pages' forms and items carry.
 */
public class NdDataConst {

    /** What a form shows; value is the form's style in the reply. */
    public enum FormStyle {
        NONE(0),
        WIN_MIX(4),
        WIN_MESSAGE(5),
        OPT_WIDGET_BUTTON(7),
        DETAIL_WEB(8),
        COMMENT(9),
        SIGN_IN(11),
        STYLE_82(82);

        public final int value;

        FormStyle(int value) {
            this.value = value;
        }

        /** NONE for a value no style has. */
        public static FormStyle toFormStyle(int value) {
            for (FormStyle style : values()) {
                if (style.value == value) {
                    return style;
                }
            }
            return NONE;
        }
    }

    /** What a widget button (PortalItem_Style7) stands for. */
    public enum MockType {
        DETAIL_COMMENT_REWARD(3);

        public final int value;

        MockType(int value) {
            this.value = value;
        }
    }
}
