/*
 * Inflates list footer views for the loading, no-more and failed states and remembers the last one
 * created, so callers can fetch it later through getCurrentView.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.yn.oblerex.R;

public class FootViewFactory {
	private Context context;
	private View currentCreatedView;
	
	public enum ViewType {
		Loading, NoAnyMore, Fail
	}
	
	public FootViewFactory(Context context) {
		this.context = context;
	}
	
	public View createFootView(ViewType viewType) {		
	  switch (viewType) {
	    case Loading:
	    	// A null root gives a detached view for the caller to add, and each call inflates a
	    	// new view rather than reusing one.
	    	currentCreatedView = LayoutInflater.from(context).inflate(R.layout.foot_loading_more, null);
	    	break;
	    case NoAnyMore:
	    	currentCreatedView = LayoutInflater.from(context).inflate(R.layout.foot_no_more, null);	    	
	    	break;
	    case Fail:
	    	currentCreatedView = LayoutInflater.from(context).inflate(R.layout.foot_load_fail, null);
	    	break;
	  }
	  
	  return currentCreatedView;
	}
	
	public View getCurrentView() {
		return currentCreatedView;
	}
}
