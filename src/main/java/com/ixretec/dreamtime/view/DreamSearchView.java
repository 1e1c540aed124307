/*
 * Wraps a SearchView beneath a clickable LinearLayout from view_search, and all four constructors
 * share initView. Tapping the layout hides it and switches the SearchView to its expanded,
 * focusable form.
 */
package com.ixretec.dreamtime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.ixretec.dreamtime.R;

public class DreamSearchView extends FrameLayout {
	/**
	 * Public, so outside code reads and configures the SearchView directly.
	 */
	public SearchView searchView;
	private LinearLayout layout;

	@SuppressLint("NewApi")
	public DreamSearchView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public DreamSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public DreamSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DreamSearchView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * 初始化View
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_search, this);
		searchView= (SearchView) findViewById(R.id.search);
		layout= (LinearLayout) findViewById(R.id.searchint);
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// GONE also frees the layout's space; nothing in this class makes it visible
				// again.
				layout.setVisibility(View.GONE);
				searchView.setFocusable(true);
				// With iconified-by-default off, the SearchView shows its text field instead of
				// collapsing to an icon.
				searchView.setIconifiedByDefault(false);
			}
		});
	}



}
