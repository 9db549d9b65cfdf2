package com.weldalia.authentication.domain.model

/**
 * The scanned text and the scanner texts of the confirm dialog.
 */
data class OpenDialogModel(
    val resultData: String,
    val scanner: ConfigsModel.ScannerGroup.Scanner?
)
