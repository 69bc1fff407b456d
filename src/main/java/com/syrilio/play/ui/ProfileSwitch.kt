/*
 * Switches the app to a given profile, as a suspend function that callers invoke directly. It
 * loads through Api.load first, then records the profile in the store and updates the Compose
 * state handed to the constructor.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syrilio.play.R
import com.syrilio.play.data.Api
import com.syrilio.play.data.AuthFail
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import java.util.concurrent.CancellationException

class ProfileSwitch(private val store: Store,
                             private val stack: SnapshotStateList<Screen>,
                             private val favs: MutableState<Set<String>>,
                             private val profileState: MutableState<Profile?>,
                             private val load: MutableState<Load>,
                             private val booting: MutableState<Boolean>) : suspend (Profile) -> Int? {
    // Returns null on success, otherwise the string resource of the error to show
    override suspend fun invoke(profile: Profile) = try {
        // Loading happens before anything is saved, so a failure here leaves the store and all
        // state untouched.
        val c = Api.load(profile, true)
        store.saveProfiles(listOf(profile))
        store.activeId = profile.id
        store.lastServer = profile.server
        store.useProfile(profile)
        // Favorites are read after useProfile, once the store is using the new profile.
        favs.value = store.favs()
        profileState.value = profile
        load.value = Load.Ready(c)
        booting.value = false
        // Clearing the stack first leaves Home as its only screen.
        stack.clear(); stack.add(Screen.Home)
        null
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it propagates, instead of being reported as a network error
        // by the catch below.
        throw e
    } catch (se: AuthFail) {
        R.string.err_auth
    } catch (e: Exception) {
        R.string.err_net
    }
}
