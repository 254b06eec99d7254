package com.veltaren.android.lecture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltaren.android.R;

import unnamed.VideoMashupClickListener;

/**
 * A video lecture with slides: the video screen with its own click listener.
 */
public class VideoMashupLectureFragment extends VideoLectureFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // A view holds only one click listener, so this replaces the one the parent set; the
    // controller setup stays.
    view.findViewById(R.id.lecture_content).setOnClickListener(new VideoMashupClickListener(this));
    return view;
  }
}
