/*
 * Holds the parameters for a password change. create stores the caller's auth token and identity
 * proof, stamps the current time in seconds, and sets the seed from RSAUtil.randomSeed once the
 * other fields are filled. The fields are public and also have getters and setters.
 */
package com.star.union.network.entity.request;

/**********************************************************
 * @文件描述：修改密码请求参数
 **********************************************************/
public class UpdatePwdRequest {

    public String auth_token;
    public String identity_auth;
    public long ts;
    public int seed;

    public static UpdatePwdRequest create(String auth_token, String identity_auth) {
        UpdatePwdRequest request = new UpdatePwdRequest();
        request.setAuth_token(auth_token);
        request.setIdentity_auth(identity_auth);
        request.setTs(System.currentTimeMillis() / 1000);
        // Kept after setTs so that the request passed in already has its timestamp.
        request.setSeed(com.star.union.network.utils.RSAUtil.randomSeed(request));
        return request;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getIdentity_auth() {
        return identity_auth;
    }

    public int getSeed() {
        return seed;
    }

    public long getTs() {
        return ts;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setIdentity_auth(String identity_auth) {
        this.identity_auth = identity_auth;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
