/*
 * Screen for a video lecture. It inflates the video layout, links the content VideoView with a
 * MediaController that anchors on it, and hands clicks to a VideoLectureClickListener. The
 * controller is public so that code outside this class can reach it.
 */
package com.veltaren.android.lecture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.veltaren.android.R;

import unnamed.VideoLectureClickListener;

public class VideoLectureFragment extends LectureFragment {
  public MediaController controller;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflate(inflater, container, R.layout.lecture_video);
    VideoView videoView = (VideoView) view.findViewById(R.id.lecture_content);
    controller = new MediaController(getActivity());
    videoView.setMediaController(controller);
    // The link runs both ways: the view shows this controller, and the controller drives this
    // view.
    controller.setMediaPlayer(videoView);
    controller.setAnchorView(videoView);
    videoView.setOnClickListener(new VideoLectureClickListener(this));
    return view;
  }
}
