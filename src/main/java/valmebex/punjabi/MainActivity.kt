/*
 * Main screen; every behaviour comes from BaseActivity, and this class only supplies the tag it
 * declares.
 */
package valmebex.punjabi

import valmebex.punjabi.base.BaseActivity

class MainActivity : BaseActivity() {
    override val tag = "MainActivity"
}
