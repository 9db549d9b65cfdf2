package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The factory producer for ViewModelLazy: the factory it gives creates the view model with the
 * function passed in, which ViewModelLazy calls only when the store holds no instance yet.
 */
class ViewModelFactoryProducer<VM : ViewModel>(
    private val createViewModel: () -> VM
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel() as T
    }
}
