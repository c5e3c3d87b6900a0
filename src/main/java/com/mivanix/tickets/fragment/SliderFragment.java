package com.mivanix.tickets.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mivanix.tickets.Act.Act_Pgallery;
import com.mivanix.tickets.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SliderFragment extends Fragment {

    public static String EXTRA_TITLE="title";
    public static String EXTRA_URL="url";
    public static String EXTRA_IMAGES="imgs";
    public static String EXTRA_RES="res";

    public SliderFragment() {
    }
    /**
     * The cast requires images to really be an ArrayList; any other List type throws
     * ClassCastException here.
     */
    public static SliderFragment newInstance(final String url ,final List<String> images , final int res,
    String title) {
        final SliderFragment fragmentFirst = new SliderFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putInt(EXTRA_RES, res);
        args.putString(EXTRA_TITLE, title);
        args.putStringArrayList(EXTRA_IMAGES, (ArrayList<String>) images);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // The layout resource comes from the arguments and must contain an iv_icon ImageView.
        final View rootView = inflater.inflate(getArguments().getInt(EXTRA_RES), container, false);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_icon);
        // Clears any earlier bitmap before the asynchronous load starts.
        imageView.setImageBitmap(null);
        // Any exception thrown while starting the load is ignored, which leaves the image empty.
        try {
            Picasso.with(rootView.getContext())
                    .load(getArguments().getString(EXTRA_URL))
                    .into(imageView);
        } catch (final Exception e) {
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag=(String)v.getTag();
                Intent intent = new Intent(v.getContext(), Act_Pgallery.class);
                // Passes the whole image list under the "images" key, not just this page's URL.
                intent.putStringArrayListExtra("images", getArguments().getStringArrayList(EXTRA_IMAGES));
                intent.putExtra("title",getArguments().getString(EXTRA_TITLE));
                startActivity(intent);
            }
        });
        return rootView;
    }
}
