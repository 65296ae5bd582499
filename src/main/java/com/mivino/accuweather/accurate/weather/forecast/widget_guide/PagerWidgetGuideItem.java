/*
 * Shows one guide step as a page: newInstance packs the step into the arguments, onCreate unpacks
 * it, onCreateView inflates and binds the image and description views, and onViewCreated fills
 * them. The image is loaded through Glide from its drawable resource id, with the same id as
 * placeholder, and any exception thrown while starting that load is logged rather than passed on.
 * Views are unbound in onDestroyView, while the step stays held by the fragment.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

/**
 * One guide page. Its step travels as a Parcelable under the key "widgetGuide", which newInstance
 * and onCreate(Bundle) must both use.
 */
public class PagerWidgetGuideItem extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    private WidgetGuideStep2 step;

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep2 step) {

        Bundle args = new Bundle();
        args.putParcelable("widgetGuide", step);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, step stays null; a page built through newInstance always has them.
        if (getArguments() != null) {
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onCreate having set step and onCreateView having bound the views, both of
        // which the fragment lifecycle runs before this call.
        tvStepDescription.setText(step.description);
        loadImage(getContext(), step.imageResId, ivStepOfGuide);
    }

    public void loadImage(Context context, int resId, ImageView ivToLoad) {
        try {
            // The id is boxed to Integer so Glide loads it as a resource id, and the same drawable
            // serves as the placeholder while the load is pending.
            Glide.with(context).load(Integer.valueOf(resId)).dontAnimate().placeholder(resId).priority(Priority.IMMEDIATE).into(ivToLoad);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
