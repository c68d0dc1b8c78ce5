/*
 * Binds the four required child views of the fz_dialog_ads layout, under a RelativeLayout root, to
 * typed fields. The inflate overloads build the tree and pass its root to bind, which finds
 * button, ticket_image, ticket_text and timer_text in that order and throws naming the first one
 * absent, so a returned binding always has all four fields set.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvetec.ang.R;

public final class FzDialogAdsBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageView ticketImage;

    @NonNull
    public final TextView ticketText;

    @NonNull
    public final TextView timerText;

    /**
     * Private; bind calls it only after all four lookups returned a view.
     */
    private FzDialogAdsBinding(@NonNull RelativeLayout rootView,
        @NonNull Button button,
        @NonNull ImageView ticketImage,
        @NonNull TextView ticketText,
        @NonNull TextView timerText) {
        this.rootView = rootView;
        this.button = button;
        this.ticketImage = ticketImage;
        this.ticketText = ticketText;
        this.timerText = timerText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FzDialogAdsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FzDialogAdsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the root by hand so bind gets the layout root, not
        // the parent; a true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fz_dialog_ads, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FzDialogAdsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        // id is set before each lookup, so a break leaves it naming the failing view; for example
        // a missing ticket_text exits with id equal to R.id.ticket_text, and timer_text is never
        // checked.
        missingId: {
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.ticket_image;
            ImageView ticketImage = ViewBindings.findChildViewById(rootView, id);
            if (ticketImage == null) {
                break missingId;
            }

            id = R.id.ticket_text;
            TextView ticketText = ViewBindings.findChildViewById(rootView, id);
            if (ticketText == null) {
                break missingId;
            }

            id = R.id.timer_text;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            // Casting rootView throws ClassCastException if the tree's root is not a
            // RelativeLayout.
            return new FzDialogAdsBinding((RelativeLayout) rootView, button, ticketImage,
                ticketText, timerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
