/*
 * Gson model pairing one VouchersSettings object with a list of Voucher items; either may be null.
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Vouchers(@SerializedName("vouchersSettings")
                    val vouchersSettings: VouchersSettings?,
                    @SerializedName("vouchers")
                    val vouchers: ArrayList<Voucher>?) : Serializable
