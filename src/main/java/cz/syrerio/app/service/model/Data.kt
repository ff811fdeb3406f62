package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Common superclass of the data payloads carried in ApiResponse.
 */
abstract class Data : Serializable
