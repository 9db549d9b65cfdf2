package app.auth

interface WebSignInUrlProvider : BaseUrlProvider
