/*
 * Posts loading, success or error UiStates to LiveData, each wrapped in a OnceValue by the generic
 * postValue overload, so an EventObserver consumes each state once.
 */
package event

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<OnceValue<UiState<T>>>.postLoading() = postValue(UiState.loading())

fun <T> MutableLiveData<OnceValue<UiState<T>>>.postSuccess(value: T) = postValue(UiState.success(value))

fun <T> MutableLiveData<OnceValue<UiState<T>>>.postError(exception: Throwable) = postValue(UiState.error(exception))

fun <T> MutableLiveData<OnceValue<T>>.postValue(value: T) = postValue(OnceValue(value))
