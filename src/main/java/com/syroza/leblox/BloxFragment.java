package com.syroza.leblox;

import android.support.v4.app.Fragment;

/**
 * What ProfileActivity's blox grid adapter returns as the item of a blox cell; the cell's view
 * itself is the fragment_blox layout, built by the adapter.
 */
public class BloxFragment extends Fragment {
}
