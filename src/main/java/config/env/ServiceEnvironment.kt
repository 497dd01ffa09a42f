/*
 * Pairs each environment constant with a host name exposed as serviceHost, in two families:
 * production, staging and preproduction, and constants ending in _YX with their own production
 * host and ten numbered staging hosts.
 */
package config.env

enum class ServiceEnvironment(val serviceHost: String) {
    PROD("www.notes.example"),
    STAGE("stage.notes.example"),
    PREPROD("app.preprod.notes.example"),
    PROD_YX("app.notescn.example"),
    STAGE_YX("stage.notescn.example"),
    STAGE1_YX("stage-1.notescn.example"),
    STAGE2_YX("stage-2.notescn.example"),
    STAGE3_YX("stage-3.notescn.example"),
    STAGE4_YX("stage-4.notescn.example"),
    STAGE5_YX("stage-5.notescn.example"),
    STAGE6_YX("stage-6.notescn.example"),
    STAGE7_YX("stage-7.notescn.example"),
    STAGE8_YX("stage-8.notescn.example"),
    STAGE9_YX("stage-9.notescn.example"),
    STAGE10_YX("stage-10.notescn.example")
}
