/*
 * Spring Data MongoDB repository for stock documents with String ids, with a derived lookup by
 * stockSymbol.
 */
package com.example.demo.repo;

import com.example.demo.bean.stock;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface repository extends MongoRepository<stock,String> {
   public stock findBystockSymbol(String stockSymbol);

}
