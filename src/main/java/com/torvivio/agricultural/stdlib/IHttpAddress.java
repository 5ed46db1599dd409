package com.torvivio.agricultural.stdlib;

/**
 * http 请求地址
 */

public interface IHttpAddress {
    //文章列表
    String ARTICLELIST = "http://www.news-site.example/apiv/list.php";
}
