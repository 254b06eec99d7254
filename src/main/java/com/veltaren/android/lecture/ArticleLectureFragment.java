/*
 * Screen for an article lecture. It inflates the article layout through the shared lecture setup
 * and hands touches on the content view to an ArticleLectureTouchListener.
 */
package com.veltaren.android.lecture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltaren.android.R;

import unnamed.ArticleLectureTouchListener;

public class ArticleLectureFragment extends LectureFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The shared inflate also finds the action bar views and stores the current orientation.
    View view = inflate(inflater, container, R.layout.lecture_article);
    view.findViewById(R.id.lecture_content).setOnTouchListener(
        new ArticleLectureTouchListener(this));
    return view;
  }
}
