/*
 * Gson model of six nullable strings (content, bgColor, textColor, voucherTitle, buttonText,
 * buttonColor) and three non-null Boolean flags (showValidTo, showDescription, confirm).
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The color fields stay raw strings because nothing here parses or checks them, so their format is
 * whatever the JSON supplies.
 */
data class VouchersSettings(@SerializedName("content")
                            val content: String?,
                            @SerializedName("bgColor")
                            val bgColor: String?,
                            @SerializedName("textColor")
                            val textColor: String?,
                            @SerializedName("showValidTo")
                            val showValidTo: Boolean,
                            @SerializedName("showDescription")
                            val showDescription: Boolean,
                            @SerializedName("voucherTitle")
                            val voucherTitle: String?,
                            @SerializedName("buttonText")
                            val buttonText: String?,
                            @SerializedName("buttonColor")
                            val buttonColor: String?,
                            @SerializedName("confirm")
                            val confirm: Boolean) : Serializable
