package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleHelper;

import java.util.ArrayList;

/**
 * The row of a group of forms; a comment-reward row when its form is a widget button whose first
 * item is the comment reward.
 */
public class FormItem extends TypedItem {
    public final StyleHelper.FormGroup group;

    public FormItem(StyleHelper.FormGroup group) {
        super(typeOf(group));
        this.group = group;
    }

    private static ItemType typeOf(StyleHelper.FormGroup group) {
        ProtocolData.PortalForm form = group.getForm(group.selectedIndex);
        if (form != null && form.style == NdDataConst.FormStyle.OPT_WIDGET_BUTTON.value) {
            ArrayList<ProtocolData.PortalItem_BaseStyle> items = form.dataItemList;
            if (items != null && !items.isEmpty() && items.get(0) instanceof ProtocolData.PortalItem_Style7
                    && ((ProtocolData.PortalItem_Style7) items.get(0)).mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD.value) {
                return ItemType.COMMENT_REWARD;
            }
        }
        return ItemType.FORM;
    }
}
