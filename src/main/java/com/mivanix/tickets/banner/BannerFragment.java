/*
 * Builds banner views from main-page items and appends them to a LinearLayout that must be set
 * through setContainer before any item is added. Each qualifying item's config mode picks one of
 * three view types. Items are added one at a time or as a list, and views stack in call order.
 */
package com.mivanix.tickets.banner;

import android.annotation.SuppressLint;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mivanix.tickets.home.MainPageItem;
import com.mivanix.tickets.home.picture.PictureListView;
import com.mivanix.tickets.home.slide.SlideListView;
import com.mivanix.tickets.home.slider.SliderView;

import java.util.List;

@SuppressLint("Registered")
public class BannerFragment extends Fragment {
    /**
     * Only set from outside. Every rendered banner is added here, so adding an item before setting
     * it fails.
     */
    private LinearLayout container;

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public void addBannerItem( MainPageItem item ){
        // only module items (type 1003) are rendered as banners
        if( item.type == 1003 ){
            MainPageItem.PageConfig config = item.getValue() ;

            // A mode other than the four below adds nothing. A null mode throws
            // NullPointerException in a String switch.
            switch ( config.mode ){
                case "slider":{
                    SliderView sliderView = new SliderView( getActivity() ) ;
                    sliderView.setup(config.items, getFragmentManager(),getActivity()) ;
                    container.addView( sliderView ) ;
                }break;

                case "just-pic": {
                    PictureListView top2View = new PictureListView(getActivity());
                    top2View.showItems( config.items, config.buttonColor, config.textColor);
                    container.addView(top2View);

                } break;

                // Both modes share one SlideListView path, so they differ only in what the config
                // items carry.
                case "with-pic":
                case "no-pic":
                {
                    SlideListView promoView = new SlideListView(getActivity()) ;
                    promoView.showItems( config.items, config.buttonColor , config.textColor);
                    container.addView(promoView);

                }break;
            }
        }
    }
    /**
     * Views appear in list order because each item is added as it is visited.
     */
    protected void addBannerItems(List<MainPageItem> items ){
        for (MainPageItem item: items
             ) {
            addBannerItem( item );
        }
    }
}
