/*
 * Wraps the views of the fz_activity_main layout in one object of typed, non-null fields, so
 * callers reach each child view without their own id lookups and casts. Both inflate overloads
 * build the view tree from that layout and hand its root to bind, and bind can also be called on a
 * tree inflated elsewhere. bind looks up each required id in a fixed order, stops at the first
 * that is absent and throws with that id's resource name, so an instance exists only when every
 * view was found. All fields are final and set once in the private constructor, and getRoot
 * returns the root given to bind.
 */
package com.belvetec.ang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aghajari.waveanimation.AXWaveView;
import com.tistory.zladnrms.roundablelayout.RoundableLayout;
import com.belvetec.ang.R;

/**
 * Instances hold plain references into one inflated tree; nothing here refreshes them if views are
 * later removed or replaced.
 */
public final class FzActivityMainBinding implements ViewBinding {

    /**
     * The root passed to bind and returned by getRoot; it is the same object as the public
     * rootview field.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout adsView;

    @NonNull
    public final Button btnStar5;

    @NonNull
    public final ConstraintLayout constraintLayout5;

    @NonNull
    public final ConstraintLayout eventView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView12;

    @NonNull
    public final ImageView imageView13;

    @NonNull
    public final ImageView imgBackground;

    /**
     * Bound from R.id.img_connect_disconnect, an id not spelled like the field.
     */
    @NonNull
    public final ImageView imgConnectDisconnect;

    @NonNull
    public final RoundableLayout imgOutline;

    @NonNull
    public final ImageView itemImgNextPage;

    @NonNull
    public final ImageView itemImgServer;

    @NonNull
    public final TextView itemTextView;

    @NonNull
    public final TextView itemTxtCity;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final ProgressBar progressNetwork;

    /**
     * Filled from the root itself rather than by an id lookup, so it always equals rootView.
     */
    @NonNull
    public final ConstraintLayout rootview;

    @NonNull
    public final TextView textView11;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final TextView textView8;

    /**
     * Bound from R.id.tl_c.
     */
    @NonNull
    public final ImageView tlC;

    @NonNull
    public final TextView txtEvent;

    @NonNull
    public final TextView txtSecured;

    @NonNull
    public final TextView txtSelectServer;

    @NonNull
    public final TextView txtSub;

    @NonNull
    public final TextView txtTimer;

    @NonNull
    public final ConstraintLayout viewConnectionadf;

    @NonNull
    public final RoundableLayout viewPro;

    @NonNull
    public final RoundableLayout viewStar5;

    /**
     * Bound from R.id.vip_layout.
     */
    @NonNull
    public final RoundableLayout vipLayout;

    @NonNull
    public final AXWaveView wave;

    private FzActivityMainBinding(@NonNull ConstraintLayout rootView,
        @NonNull LinearLayout adsView,
        @NonNull Button btnStar5,
        @NonNull ConstraintLayout constraintLayout5,
        @NonNull ConstraintLayout eventView,
        @NonNull ImageView imageView,
        @NonNull ImageView imageView12,
        @NonNull ImageView imageView13,
        @NonNull ImageView imgBackground,
        @NonNull ImageView imgConnectDisconnect,
        @NonNull RoundableLayout imgOutline,
        @NonNull ImageView itemImgNextPage,
        @NonNull ImageView itemImgServer,
        @NonNull TextView itemTextView,
        @NonNull TextView itemTxtCity,
        @NonNull LinearLayout linearLayout,
        @NonNull ProgressBar progressNetwork,
        @NonNull ConstraintLayout rootview,
        @NonNull TextView textView11,
        @NonNull TextView textView4,
        @NonNull TextView textView5,
        @NonNull TextView textView6,
        @NonNull TextView textView8,
        @NonNull ImageView tlC,
        @NonNull TextView txtEvent,
        @NonNull TextView txtSecured,
        @NonNull TextView txtSelectServer,
        @NonNull TextView txtSub,
        @NonNull TextView txtTimer,
        @NonNull ConstraintLayout viewConnectionadf,
        @NonNull RoundableLayout viewPro,
        @NonNull RoundableLayout viewStar5,
        @NonNull RoundableLayout vipLayout,
        @NonNull AXWaveView wave) {
        // Each argument is stored as is; no view is looked up again after construction.
        this.rootView = rootView;
        this.adsView = adsView;
        this.btnStar5 = btnStar5;
        this.constraintLayout5 = constraintLayout5;
        this.eventView = eventView;
        this.imageView = imageView;
        this.imageView12 = imageView12;
        this.imageView13 = imageView13;
        this.imgBackground = imgBackground;
        this.imgConnectDisconnect = imgConnectDisconnect;
        this.imgOutline = imgOutline;
        this.itemImgNextPage = itemImgNextPage;
        this.itemImgServer = itemImgServer;
        this.itemTextView = itemTextView;
        this.itemTxtCity = itemTxtCity;
        this.linearLayout = linearLayout;
        this.progressNetwork = progressNetwork;
        this.rootview = rootview;
        this.textView11 = textView11;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView8 = textView8;
        this.tlC = tlC;
        this.txtEvent = txtEvent;
        this.txtSecured = txtSecured;
        this.txtSelectServer = txtSelectServer;
        this.txtSub = txtSub;
        this.txtTimer = txtTimer;
        this.viewConnectionadf = viewConnectionadf;
        this.viewPro = viewPro;
        this.viewStar5 = viewStar5;
        this.vipLayout = vipLayout;
        this.wave = wave;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the root view that bind received, typed as ConstraintLayout, for use wherever
        // the whole layout is needed.
        return rootView;
    }

    @NonNull
    public static FzActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_* attributes get no LayoutParams from a container
        // and the view is attached nowhere; the caller places it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FzActivityMainBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false and adds the root by hand, so that the inflated root,
        // not the parent, is what bind receives; a non-null parent still supplies LayoutParams for
        // the root.
        View root = inflater.inflate(R.layout.fz_activity_main, parent, false);
        // A true attachToParent with a null parent throws NullPointerException at addView, so a
        // parent must be given whenever attaching is asked for.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup writes its id into id before searching, so when a check breaks out of the
     * labeled block, id still holds the id that failed. Example: if adsView is found but btnStar5
     * is not, the block exits with id equal to R.id.btnStar5, the remaining lookups never run, and
     * the thrown message names btnStar5.
     */
    @NonNull
    public static FzActivityMainBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        // Lookups run in this fixed order and stop at the first miss, so only one missing view is
        // reported per call even when several are absent.
        missingId: {
            id = R.id.adsView;
            // findChildViewById returns null rather than throwing when nothing under rootView has
            // the id; its generic result is cast to the local's type, so a view of another class
            // under this id fails with ClassCastException here, not with the missing-view message.
            LinearLayout adsView = ViewBindings.findChildViewById(rootView, id);
            if (adsView == null) {
                break missingId;
            }

            id = R.id.btnStar5;
            Button btnStar5 = ViewBindings.findChildViewById(rootView, id);
            if (btnStar5 == null) {
                break missingId;
            }

            id = R.id.constraintLayout5;
            ConstraintLayout constraintLayout5 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout5 == null) {
                break missingId;
            }

            id = R.id.eventView;
            ConstraintLayout eventView = ViewBindings.findChildViewById(rootView, id);
            if (eventView == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.imageView12;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = R.id.imageView13;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = R.id.imgBackground;
            ImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
            if (imgBackground == null) {
                break missingId;
            }

            id = R.id.img_connect_disconnect;
            ImageView imgConnectDisconnect = ViewBindings.findChildViewById(rootView, id);
            if (imgConnectDisconnect == null) {
                break missingId;
            }

            id = R.id.imgOutline;
            RoundableLayout imgOutline = ViewBindings.findChildViewById(rootView, id);
            if (imgOutline == null) {
                break missingId;
            }

            id = R.id.itemImgNextPage;
            ImageView itemImgNextPage = ViewBindings.findChildViewById(rootView, id);
            if (itemImgNextPage == null) {
                break missingId;
            }

            id = R.id.itemImgServer;
            ImageView itemImgServer = ViewBindings.findChildViewById(rootView, id);
            if (itemImgServer == null) {
                break missingId;
            }

            id = R.id.itemTextView;
            TextView itemTextView = ViewBindings.findChildViewById(rootView, id);
            if (itemTextView == null) {
                break missingId;
            }

            id = R.id.itemTxtCity;
            TextView itemTxtCity = ViewBindings.findChildViewById(rootView, id);
            if (itemTxtCity == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.progressNetwork;
            ProgressBar progressNetwork = ViewBindings.findChildViewById(rootView, id);
            if (progressNetwork == null) {
                break missingId;
            }

            // The root is cast, not looked up; a root that is not a ConstraintLayout throws
            // ClassCastException at this point, which also keeps the cast in the constructor call
            // from failing.
            ConstraintLayout rootview = (ConstraintLayout) rootView;

            id = R.id.textView11;
            TextView textView11 = ViewBindings.findChildViewById(rootView, id);
            if (textView11 == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.textView6;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }

            id = R.id.textView8;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }

            id = R.id.tl_c;
            ImageView tlC = ViewBindings.findChildViewById(rootView, id);
            if (tlC == null) {
                break missingId;
            }

            id = R.id.txtEvent;
            TextView txtEvent = ViewBindings.findChildViewById(rootView, id);
            if (txtEvent == null) {
                break missingId;
            }

            id = R.id.txtSecured;
            TextView txtSecured = ViewBindings.findChildViewById(rootView, id);
            if (txtSecured == null) {
                break missingId;
            }

            id = R.id.txtSelectServer;
            TextView txtSelectServer = ViewBindings.findChildViewById(rootView, id);
            if (txtSelectServer == null) {
                break missingId;
            }

            id = R.id.txtSub;
            TextView txtSub = ViewBindings.findChildViewById(rootView, id);
            if (txtSub == null) {
                break missingId;
            }

            id = R.id.txtTimer;
            TextView txtTimer = ViewBindings.findChildViewById(rootView, id);
            if (txtTimer == null) {
                break missingId;
            }

            id = R.id.viewConnectionadf;
            ConstraintLayout viewConnectionadf = ViewBindings.findChildViewById(rootView, id);
            if (viewConnectionadf == null) {
                break missingId;
            }

            id = R.id.viewPro;
            RoundableLayout viewPro = ViewBindings.findChildViewById(rootView, id);
            if (viewPro == null) {
                break missingId;
            }

            id = R.id.viewStar5;
            RoundableLayout viewStar5 = ViewBindings.findChildViewById(rootView, id);
            if (viewStar5 == null) {
                break missingId;
            }

            id = R.id.vip_layout;
            RoundableLayout vipLayout = ViewBindings.findChildViewById(rootView, id);
            if (vipLayout == null) {
                break missingId;
            }

            id = R.id.wave;
            AXWaveView wave = ViewBindings.findChildViewById(rootView, id);
            if (wave == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; rootView is passed twice, once as the
            // private root and once as rootview, so both fields name the same view.
            return new FzActivityMainBinding((ConstraintLayout) rootView, adsView, btnStar5,
                constraintLayout5, eventView, imageView, imageView12, imageView13, imgBackground,
                imgConnectDisconnect, imgOutline, itemImgNextPage, itemImgServer, itemTextView,
                itemTxtCity, linearLayout, progressNetwork, rootview, textView11, textView4,
                textView5, textView6, textView8, tlC, txtEvent, txtSecured, txtSelectServer, txtSub,
                txtTimer, viewConnectionadf, viewPro, viewStar5, vipLayout, wave);
        }
        // getResourceName turns the failing numeric id into its full package:type/entry name, so
        // the message reads as a layout id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null is what lets bind and both inflate overloads
        // promise a non-null result.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
