package calladapter

/**
 * The return type a Retrofit service method declares to have its call wrapped by
 * CommonCallAdapterFactory.
 */
interface CommonCall<T>
