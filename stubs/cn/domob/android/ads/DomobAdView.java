// Stand-in for the ad service's view: the ad service is not rebuilt. A plain RelativeLayout with
// only the members the ad transitions (cn.domob.android.ads.transition) call.
package cn.domob.android.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class DomobAdView extends RelativeLayout {
	private final DataItem dataItem = new DataItem();

	public DomobAdView(Context context) {
		super(context);
	}

	/** The ad's data; its e() lists the allowed transition styles. */
	public DataItem getDataItem() {
		return dataItem;
	}

	/** Releases the view's content. */
	public void j() {
		removeAllViews();
	}

	/** Puts the view into the container. */
	public static void setBuilder(ViewGroup container, DomobAdView view) {
		if (view.getParent() == null) {
			container.addView(view);
		}
	}

	public static class DataItem {
		/** Allowed transition styles; empty means any. */
		public final ArrayList<Integer> styles = new ArrayList<Integer>();

		public ArrayList<Integer> e() {
			return styles;
		}
	}
}
