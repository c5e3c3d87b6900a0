/*
 * Shows one banner image of the slider and runs its action when the image is tapped. newInstance
 * stores the title, image address, value, action name and layout id in the argument bundle.
 * onCreateView and the click handler read them back from there, so the values survive the fragment
 * being recreated.
 */
package com.mivanix.tickets.home.slider;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mivanix.tickets.R;
import com.mivanix.tickets.actions.ActionHandler;

import com.squareup.picasso.Picasso;

@SuppressLint("ValidFragment")
public class BannerFragment extends Fragment {


    public static BannerFragment newInstance(String title,String pic,String value,String action,int res) {
        BannerFragment fragmentFirst = new BannerFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("pic", pic);
        args.putString("value", value);
        args.putString("action", action);
        args.putInt("res",res);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the arguments, and that layout must contain an ImageView with
        // id iv_icon.
        int layout = getArguments().getInt("res");
        View view = inflater.inflate(layout, container, false);
        final ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

        // Exceptions thrown while building the Picasso request are swallowed, which leaves the
        // icon blank but still clickable.
        try {
            Picasso.with(view.getContext())
                    .load(getArguments().getString("pic"))
                    .into(icon);
        } catch (Exception ex) {
        }

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionHandler(getContext()).handleAction(getArguments().getString("action"), getArguments().getString("title"), getArguments().getString("value"));
            }
        });

        return view;
    }
}
