/*
 * Holds typed references to the two required views of the account-security layout. `inflate`
 * builds the view tree without attaching it, adds it to the parent only when asked, and then calls
 * `bind`. `bind` looks up both views by id and throws NullPointerException naming the first one
 * missing, so a returned binding has both fields set.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/act_account_security_content_layout.xml (written like the generated ones). */
public final class ActAccountSecurityContentLayoutBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View deleteAccountParentGroup;
    @NonNull
    public final View myDeviceParentGroup;

    private ActAccountSecurityContentLayoutBinding(@NonNull View rootView, @NonNull View deleteAccountParentGroup, @NonNull View myDeviceParentGroup) {
        this.rootView = rootView;
        this.deleteAccountParentGroup = deleteAccountParentGroup;
        this.myDeviceParentGroup = myDeviceParentGroup;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActAccountSecurityContentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed for layout parameters only; attaching comes afterwards, so the root
        // is the inflated layout itself.
        View root = inflater.inflate(R.layout.act_account_security_content_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActAccountSecurityContentLayoutBinding bind(@NonNull View rootView) {
        // The lookups run in order: if both views are missing, the message names
        // delete_account_parent_group.
        View deleteAccountParentGroup = rootView.findViewById(R.id.delete_account_parent_group);
        if (deleteAccountParentGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.delete_account_parent_group));
        }
        // This second required view is checked only after the first one was found.
        View myDeviceParentGroup = rootView.findViewById(R.id.my_device_parent_group);
        if (myDeviceParentGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.my_device_parent_group));
        }
        // Construction happens only after both lookups succeed.
        return new ActAccountSecurityContentLayoutBinding((View) rootView, deleteAccountParentGroup, myDeviceParentGroup);
    }
}
