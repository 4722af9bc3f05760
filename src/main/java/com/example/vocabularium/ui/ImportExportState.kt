/*
 * States that an import or export flow reports: idle, running with an integer progress value,
 * completed, failed, or export required.
 */
package com.example.vocabularium.ui

sealed class ImportExportState {
    object Idle : ImportExportState()
    data class Importing(val progress: Int) : ImportExportState()
    data class Exporting(val progress: Int) : ImportExportState()
    object ImportCompleted : ImportExportState()
    object ImportFailed : ImportExportState()
    object ExportRequired : ImportExportState()
    object ExportCompleted : ImportExportState()
    object ExportFailed : ImportExportState()
}
