/*
 * Empty class with no fields or methods.
 */
package com.talvetra.molive.kuso.gui.notification.model

class UploadCursorModel
