package event

import androidx.lifecycle.w_2

fun <T> w_2<OnceValue<UiState<T>>>.postLoading() = postValue(UiState.loading())

fun <T> w_2<OnceValue<UiState<T>>>.postSuccess(value: T) = postValue(UiState.success(value))

fun <T> w_2<OnceValue<UiState<T>>>.postError(exception: Throwable) = postValue(UiState.error(exception))

fun <T> w_2<OnceValue<T>>.postValue(value: T) = m(OnceValue(value))
