package jp.co.weltalin.android.apps.navi

/**
 * Base of the fragments that MainActivity hosts (screens, voice operation, VICS detail, notices):
 * gives them their MainActivity through BaseMainFragment.
 */
abstract class AbstractMainFragment : BaseMainFragment()
