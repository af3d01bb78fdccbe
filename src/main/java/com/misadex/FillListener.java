package com.misadex;

import java.util.ArrayList;

/**
 * Result of one offline-ad fill.
 */
public interface FillListener {
    void onFillSuccess(ArrayList<AdModel> adModels);

    void onFillFailed();
}
