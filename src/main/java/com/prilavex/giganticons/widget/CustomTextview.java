/*
 * Text view that replaces its typeface with the sans-serif typeface held by the application
 * singleton as soon as it is built, from each of its three constructors.
 */
package com.prilavex.giganticons.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prilavex.giganticons.AppGigantIcon;

import kotlin.jvm.internal.Intrinsics;

/*
 * This class is used to apply the app's sansSerifTypeface to a Textview
 * */
public final class CustomTextview extends AppCompatTextView {
    public CustomTextview(Context context) {
        super(context);
        applyTypeface(context, null);
    }

    public CustomTextview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyTypeface(context, attributeSet);
    }

    public CustomTextview(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyTypeface(context, attributeSet);
    }

    /**
     * Any failure, including an absent application instance, is caught and printed, so the view
     * keeps its default typeface instead of failing to inflate; the context and attributes are not
     * read.
     */
    private final void applyTypeface(Context context, AttributeSet attributeSet) {
        try {
            AppGigantIcon instance = AppGigantIcon.Companion.getInstance();
            if (instance != null) {
                setTypeface(instance.getSansSerifTypeface());
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
