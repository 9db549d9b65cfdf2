package app.livedata

import androidx.lifecycle.MutableLiveData

// The LiveData the view models post their signals and error messages through
class ErrorLiveData<T> : MutableLiveData<T>()
