package camera

/**
 * The camera helpers of this package log under this class's name (see [logger]).
 */
class CameraXController
