/*
 * Shows the bookshelf's add-book menu as a DownUpPopupWindow: createContentView inflates the menu
 * layout, createViewHolder supplies a ViewHolderImpl, and its bind wires the clicks. A tap on the
 * backdrop only closes the popup; one entry asks the hosting Changdu parent activity to add a
 * local book, and the other opens FileBrowser.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.SystemConst;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.frame.window.DownUpPopupWindow;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.zone.CDWebViewActivity;

public class AddShelfPopupWindow extends DownUpPopupWindow<AddShelfPopupWindow.ViewHolderImpl>
{

    public AddShelfPopupWindow(Context context)
    {
        super(context, null);
    }

    /**
     * As an inner class it reaches the enclosing popup's mContext and dismiss().
     */
    public class ViewHolderImpl implements DownUpPopupWindow.ViewHolder
    {
        @Override
        public void bind(View organContent)
        {
            // 点击空白区域关闭
            organContent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
            ViewGroup layout = organContent.findViewById(R.id.common_main);
            View addLocalBookBtn = layout.findViewById(R.id.pop_layout);
            addLocalBookBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The popup closes even when isClickAllowed then rejects the click, unlike the
                    // bottom entry, which checks first and only then dismisses.
                    dismiss();
                    if (!Utils.isClickAllowed(v.hashCode(), 2000))
                        return;
                    // The Activity is resolved from mContext through AndroidCompatUtils; when none
                    // is found, the tap has done nothing beyond closing the popup.
                    Activity activity = AndroidCompatUtils.findActivity(mContext);
                    if (activity == null)
                        return;
                    // The add-local-book action lives on the parent activity, so it only runs when
                    // this activity is hosted inside a Changdu parent; otherwise nothing further
                    // happens.
                    Activity parent = activity.getParent();
                    if (parent != null && parent instanceof Changdu)
                    {
                        ((Changdu) parent).onAddLocalBook();
                    }
                }
            });

            View layoutBottom = layout.findViewById(R.id.bottom_layout);
            layoutBottom.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!Utils.isClickAllowed(v.hashCode(), 2000))
                        return;
                    // Only a click accepted by isClickAllowed closes the popup and launches
                    // FileBrowser from mContext.
                    dismiss();
                    Intent i = new Intent(mContext, FileBrowser.class);
                    mContext.startActivity(i);
                }
            });
            Intent intent = new Intent(mContext, CDWebViewActivity.class);
            intent.putExtra("slide_to_exit", false);
            intent.putExtra("layout_to_refresh_enable", false);
            intent.putExtra("code_visit_url", SystemConst.URL_ADD_SHELF_ONLINE);
        }
    }

    @Override
    public View createContentView(Context context)
    {
        return LayoutInflater.from(context).inflate(R.layout.common_menu_bookshelf, null);
    }

    @Override
    public AddShelfPopupWindow.ViewHolderImpl createViewHolder()
    {
        return new ViewHolderImpl();
    }
}
