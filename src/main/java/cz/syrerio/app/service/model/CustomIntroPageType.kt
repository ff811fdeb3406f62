/*
 * Five string constants naming custom intro page types, from plain login to the rodinnepasy-jmk
 * variant.
 */
package cz.syrerio.app.service.model

class CustomIntroPageType {
    companion object {
        const val LOGIN = "login"
        const val LOGIN_REGISTER = "login-register"
        const val SENIOR_PAS = "seniorpas"
        const val RODINNE_PASY = "rodinnepasy"
        const val RODINNE_PASY_JMK = "rodinnepasy-jmk"
    }
}
