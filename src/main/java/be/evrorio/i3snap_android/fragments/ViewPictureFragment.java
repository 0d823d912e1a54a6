/*
 * Full-screen viewer for one picture file, given as the "filepath" argument, with zoom and pan.
 */
package be.evrorio.i3snap_android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.evrorio.i3snap_android.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Shows the picture of the "filepath" argument full size (zoom and pan).
 */
public class ViewPictureFragment extends Fragment {

    /**
     * The path goes into the arguments so it survives the fragment being recreated.
     */
    public static ViewPictureFragment newInstance(String filepath) {
        ViewPictureFragment fragment = new ViewPictureFragment();
        Bundle args = new Bundle();
        args.putString("filepath", filepath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_picture, container, false);
        SubsamplingScaleImageView iv_picture = (SubsamplingScaleImageView) view.findViewById(R.id.iv_picture);
        // SubsamplingScaleImageView decodes large images in tiles, so a full-size photo is not
        // loaded as one bitmap.
        iv_picture.setImage(ImageSource.uri(getArguments().getString("filepath")));
        return view;
    }
}
