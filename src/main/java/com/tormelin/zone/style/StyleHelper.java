package com.tormelin.zone.style;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.common.data.DataExecutor;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionEntity;

import java.util.ArrayList;

/**
 * Groups a style page's forms for display and runs the page's action links.
 */
public class StyleHelper {

    /** Forms shown together: one form, or the tabs (forms with a tabButtonCaption) side by side. */
    public static class FormGroup {
        private final ArrayList<ProtocolData.PortalForm> forms = new ArrayList<>();
        public int selectedIndex;

        public ArrayList<ProtocolData.PortalForm> getForms() {
            return forms;
        }

        public ProtocolData.PortalForm getForm(int index) {
            return index >= 0 && index < forms.size() ? forms.get(index) : null;
        }
    }

    /** Told the request code (pull_tag) and entity of a "readbyte" link, which loads a page. */
    public interface ActionCallback {
        boolean onAction(int requestCode, ActionEntity entity);
    }

    /**
     * Consecutive tab forms make one group, every other form a group of its own. A group's
     * selected tab is the response's focus form when it is one of them.
     */
    public static ArrayList<FormGroup> buildGroups(ProtocolData.Response_8001 response) {
        ArrayList<FormGroup> groups = new ArrayList<>();
        if (response == null || response.formList == null) {
            return groups;
        }
        FormGroup tabs = null;
        for (ProtocolData.PortalForm form : response.formList) {
            if (form == null) {
                continue;
            }
            boolean isTab = !TextUtils.isEmpty(form.tabButtonCaption);
            FormGroup group = isTab && tabs != null ? tabs : new FormGroup();
            if (group != tabs) {
                groups.add(group);
            }
            tabs = isTab ? group : null;
            if (form.formName != null && form.formName.equals(response.focusFormName)) {
                group.selectedIndex = group.forms.size();
            }
            group.forms.add(form);
        }
        return groups;
    }

    /**
     * Runs an action link of the page: a "readbyte" link goes to the callback with its pull_tag,
     * any other to the action dispatcher. False for a link that is no action or names none.
     */
    public static boolean performAction(View view, String url, ActionCallback callback) {
        ActionEntity entity = ActionEntity.parse(url, ActionDispatcher.PREFIX);
        if (entity == null) {
            return false;
        }
        if ("readbyte".equals(entity.getName())) {
            int requestCode;
            try {
                requestCode = Integer.parseInt(entity.getParam("pull_tag"));
            } catch (Exception e) {
                return false;
            }
            return callback.onAction(requestCode, entity);
        }
        Activity activity = AndroidCompatUtils.findActivity(view);
        return ActionDispatcher.forActivity(activity).dispatch(null, url, null, null) != -1;
    }

    /** Runs a link a style row was clicked for; false when it is no action the app knows. */
    public static boolean handleUrl(String action, View sender, Bundle params, DataExecutor puller, boolean showLoading) {
        return !TextUtils.isEmpty(action) && performAction(sender, action, new ActionCallback() {
            @Override
            public boolean onAction(int requestCode, ActionEntity entity) {
                return false;
            }
        });
    }
}
