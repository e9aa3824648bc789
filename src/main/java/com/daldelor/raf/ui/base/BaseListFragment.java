/*
 * Empty base for list fragments built on RoboGuice's list fragment.
 */
package com.daldelor.raf.ui.base;

import roboguice.fragment.RoboListFragment;

public abstract class BaseListFragment extends RoboListFragment {
}
