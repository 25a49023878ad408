package com.obvirio.hospitalinfo.modules.samsunghealth

/**
 * 삼성헬스에 권한설정 여부 체크 인터페이스
 *
 */
interface PermissionResultImpl {
    fun onPermission()
    /**
     * Failure path, the only one that carries a reason for why permission was not obtained.
     */
    fun onPermissionFail(message: String)
}
