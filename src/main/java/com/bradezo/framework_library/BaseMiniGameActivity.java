package com.bradezo.framework_library;

import unnamed.ResourceCleaner;

/**
 Intermediate base class for mini-game activities.
 Provides a default onDestroy implementation suitable for mini-games.
 **/
public abstract class BaseMiniGameActivity extends BaseGameActivity {

    @Override
    public void onDestroy() {
        // super.onDestroy calls cleanUp again, so it runs twice per destroy.
        ResourceCleaner.INSTANCE.cleanUp();
        super.onDestroy();
    }
}
