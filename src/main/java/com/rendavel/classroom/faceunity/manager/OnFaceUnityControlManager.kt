package com.rendavel.classroom.faceunity.manager

/**
 * What a classroom hands the face-effect renderer to control the effects panel; the rooms of
 * this app give none.
 */
interface OnFaceUnityControlManager
