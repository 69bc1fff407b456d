/*
 * Top-level private helpers that each write one value into a Compose state holder, or read one
 * back, through value, intValue, longValue or floatValue. They keep no state of their own: the
 * caller passes in the holder, so each write lands in whatever state object it was given, and
 * composables reading that state recompose.
 */
package com.syrilio.play.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import com.syrilio.play.data.UpdateInfo

// setters for state held by App
private fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }
/**
 * Passing null clears the profile.
 */
private fun setProfileState(state: MutableState<Profile?>, profile: Profile?) { state.value = profile }
/**
 * The whole set is replaced, so a change needs a new set.
 */
private fun setStringSetState(state: MutableState<Set<String>>, values: Set<String>) { state.value = values }

private fun setLoadState(state: MutableState<Load?>, load: Load?) { state.value = load }
/**
 * Same body as setIntState, so either works on any MutableIntState.
 */
private fun setIntValueState(state: MutableIntState, value: Int) { state.intValue = value }

// remaining mutableStateOf-backed UI fields
private fun setPresetListState(state: MutableState<List<Preset>>, presets: List<Preset>) { state.value = presets }
/**
 * Writes the primitive longValue, so the Long is not boxed.
 */
private fun setLongState(state: MutableLongState, value: Long) { state.longValue = value }
private fun setUpdateInfoState(state: MutableState<UpdateInfo?>, info: UpdateInfo?) { state.value = info }
private fun setPresetState(state: MutableState<Preset?>, preset: Preset?) { state.value = preset }

private fun setFirstStringState(state: MutableState<String>, value: String) { state.value = value }
/**
 * Identical to setFirstStringState apart from the name.
 */
private fun setSecondStringState(state: MutableState<String>, value: String) { state.value = value }
private fun setIntegerState(state: MutableState<Int?>, value: Int?) { state.value = value }
private fun setLoginIntState(state: MutableIntState, value: Int) { state.intValue = value }
private fun setFloatState(state: MutableFloatState, value: Float) { state.floatValue = value }

// reads HomeScreen's float states
private fun readFloatState(state: State<Float>): Float = state.value
/**
 * Same as readFloatState; reading value during composition subscribes the caller to later changes.
 */
private fun readOtherFloatState(state: State<Float>): Float = state.value

private fun setSettingsStringState(state: MutableState<String>, value: String) { state.value = value }
/**
 * Passing null clears the pending PinReq.
 */
private fun setPinReqState(state: MutableState<PinReq?>, req: PinReq?) { state.value = req }
