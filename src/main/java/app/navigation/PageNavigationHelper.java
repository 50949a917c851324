/*
 * Turns one page request into a routed Fiche and starts navigation, applying flags and extras only
 * when the request carries them.
 */
package app.navigation;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import us.zoom.bridge.core.Fiche;
import us.zoom.module.api.navigation.IUiPageNavigationService;
import us.zoom.proguard.UiNavigationRequest;

public final class PageNavigationHelper {

    /** Builds a Fiche for the request's route, applies optional flags and extras, then navigates. */
    @SuppressLint("WrongConstant")
    public static void openPage(
            IUiPageNavigationService navService, @NonNull UiNavigationRequest pageRequest) {
        Fiche fiche = us.zoom.bridge.core.FicheRouter.build(pageRequest.getRoute());
        // Zero flags are skipped, so withFlags is only ever called with a non-zero value.
        if (pageRequest.getFlags() != 0) {
            fiche.withFlags(pageRequest.getFlags());
        }
        if (pageRequest.getExtras() != null) {
            fiche.withExtras(pageRequest.getExtras());
        }
        // Target and options pass from the request to navigate without any null check here.
        fiche.navigate(pageRequest.getTarget(), pageRequest.getOptions());
    }
}
