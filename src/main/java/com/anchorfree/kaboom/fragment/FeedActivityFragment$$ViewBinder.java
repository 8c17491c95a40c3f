/*
 * Looks up the five views of a FeedActivityFragment by resource id and assigns them to its fields
 * on bind. On unbind it clears those same fields.
 */
package com.anchorfree.kaboom.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;

public class FeedActivityFragment$$ViewBinder<T extends FeedActivityFragment> implements ButterKnife.ViewBinder<T> {

	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the quoted field description when the id is absent from the
		// source, so the layout ids and the bound fields must stay in step.
		view = finder.findRequiredView(source, R.id.kabooms_list, "field 'listView'");
		target.listView = finder.castView(view, R.id.kabooms_list, "field 'listView'");

		view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
		// placeholder is a plain View, so it is assigned directly without castView.
		target.placeholder = view;

		view = finder.findRequiredView(source, R.id.placeholder_title, "field 'placeholderTitle'");
		target.placeholderTitle = finder.castView(view, R.id.placeholder_title, "field 'placeholderTitle'");

		view = finder.findRequiredView(source, R.id.placeholder_desc, "field 'placeholderText'");
		target.placeholderText = finder.castView(view, R.id.placeholder_desc, "field 'placeholderText'");

		view = finder.findRequiredView(source, R.id.progress, "field 'progressWheel'");
		target.progressWheel = finder.castView(view, R.id.progress, "field 'progressWheel'");
	}

	/**
	 * Nulling every field after unbind leaves the fragment holding no references to the old view
	 * hierarchy.
	 */
	@Override public void unbind(T target) {
		target.listView = null;
		target.placeholder = null;
		target.placeholderTitle = null;
		target.placeholderText = null;
		target.progressWheel = null;
	}
}
