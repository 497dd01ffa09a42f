/*
 * Declares the operations one share channel offers: ending a share, publishing to a destination,
 * mini-program sharing, and checks for the WeChat and QQ apps.
 */
package app.share;

import share.ShareDestination;

public interface ShareChannel {

    /**
     * 停止分享
     */
    void stopSharing();

    /**
     * 分享到微信小程序
     */
    void shareToWeChatMiniProgram();

    /**
     * 判断微信是否安装
     */
    boolean isWeChatInstalled();

    /**
     * 判断QQ是否安装
     */
    boolean isQqInstalled();

    /**
     * 获取分享信息
     */
    void shareForPublic(ShareDestination shareWay);

}
