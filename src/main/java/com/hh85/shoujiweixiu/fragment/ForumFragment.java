package com.hh85.shoujiweixiu.fragment;

import android.support.v4.app.Fragment;

public class ForumFragment extends Fragment {
}
