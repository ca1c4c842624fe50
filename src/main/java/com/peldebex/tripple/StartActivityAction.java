package com.peldebex.tripple;

import com.peldebex.helper.UiHelper;

/**
 * Something that can start activities: the same role as UiHelper.FragmentActivityCoordinator.
 */
public interface StartActivityAction extends UiHelper.FragmentActivityCoordinator {
}
