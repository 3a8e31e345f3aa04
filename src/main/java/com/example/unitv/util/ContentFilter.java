package com.example.unitv.util;

import android.util.Log;

import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.CategoryDao;
import com.example.unitv.model.Category;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilitário para filtrar conteúdo adulto baseado em termos de busca
 */
public class ContentFilter {
    
    // Termos que indicam conteúdo adulto (case-insensitive)
    private static final Set<String> ADULT_TERMS;
    
    static {
        // Terms are matched at the start of a word of the lower-cased name (so "adult" covers
        // "Adultos" but "anal" leaves "Canal"), so each must be lower-case. A short term such as
        // "sex" already covers every term starting with it. Terms are also pasted into SQL GLOB
        // patterns, so none may contain a quote, *, ? or [.
        ADULT_TERMS = new HashSet<>(Arrays.asList(
            "adulto",
            "adult",
            "xxx",
            "+18",
            "porno",
            "porn",
            "sexy",
            "playboy",
            "gay",
            "lésbica",
            "lesbica",
            "lesbian",
            "transsexual",
            "sexual",
            "sex",
            "brasileirinhas",
            "mofos",
            "hustler",
            "brazzers",
            "sex prive",
            "venus",
            "sexy hot",
            "sextreme",
            "sexprive",
            "anal",
            "buceta",
            "erotic"
        ));
    }
    
    /**
     * Verifica se uma categoria é considerada adulta
     * 
     * @param categoryName Nome da categoria para verificar
     * @return true se a categoria for considerada adulta
     */
    public static boolean isAdultCategory(String categoryName) {
        // A null name counts as not adult.
        if (categoryName == null) {
            return false;
        }
        
        String lowerCaseName = categoryName.toLowerCase().trim();
        
        for (String term : ADULT_TERMS) {
            if (containsAtWordStart(lowerCaseName, term)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Whether the term stands in the name at the start of a word: an occurrence counts only where
     * no letter or digit comes right before it ("anal" is not found in "canal"). A term such as
     * "+18" that starts with neither counts anywhere. The match is case-sensitive.
     */
    public static boolean containsAtWordStart(String name, String term) {
        for (int i = name.indexOf(term); i >= 0; i = name.indexOf(term, i + 1)) {
            if (i == 0 || !Character.isLetterOrDigit(term.charAt(0))
                    || !Character.isLetterOrDigit(name.charAt(i - 1))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Verifica se conteúdo (filme/série) contém termos adultos
     * 
     * @param title Título ou nome do conteúdo
     * @return true se o título contiver termos adultos
     */
    public static boolean isAdultContent(String title) {
        return isAdultCategory(title); // Mesma lógica para títulos
    }
    
    /**
     * Filtra uma string de categoria removendo metadata como [lang=XX]
     * 
     * @param categoryName Nome da categoria com possível metadata
     * @return Nome limpo da categoria sem metadata
     */
    public static String cleanCategoryName(String categoryName) {
        // Null passes through. Every [lang=...] tag anywhere is removed, e.g. "Filmes [lang=pt]
        // HD" becomes "Filmes  HD".
        if (categoryName == null) {
            return null;
        }
        
        // Remove padrões como [lang=XX]
        return categoryName.replaceAll("\\[lang=[^\\]]*\\]", "").trim();
    }
    
    /**
     * Gera a cláusula WHERE para filtrar categorias adultas em queries SQL
     * 
     * @param categoryColumnName Nome da coluna que contém o nome da categoria
     * @return String SQL para usar em cláusula WHERE
     */
    public static String getNonAdultCategoryCondition(String categoryColumnName) {
        // One NOT GLOB pair per term, joined by AND, e.g. "(NOT (LOWER(name) GLOB 'adult*' OR
        // LOWER(name) GLOB '*[^a-z0-9À-ÿ]adult*') AND ...)": the term at the start or after a
        // character that is no letter or digit, as isAdultCategory matches. Term order follows
        // HashSet iteration. The column name is inserted as given.
        StringBuilder condition = new StringBuilder();
        condition.append("(");
        
        boolean first = true;
        for (String term : ADULT_TERMS) {
            if (!first) {
                condition.append(" AND ");
            }
            String before = Character.isLetterOrDigit(term.charAt(0)) ? "[^a-z0-9À-ÿ]" : "";
            condition.append("NOT (LOWER(").append(categoryColumnName).append(") GLOB '")
                     .append(term).append("*' OR LOWER(").append(categoryColumnName).append(") GLOB '*")
                     .append(before).append(term).append("*')");
            first = false;
        }
        
        condition.append(")");
        return condition.toString();
    }
    
    /**
     * Gera a cláusula WHERE para filtrar conteúdo adulto em queries SQL
     * 
     * @param contentTitleColumnName Nome da coluna que contém o título do conteúdo
     * @return String SQL para usar em cláusula WHERE
     */
    public static String getNonAdultContentCondition(String contentTitleColumnName) {
        // Usa a mesma lógica, mas para conteúdo individual
        return getNonAdultCategoryCondition(contentTitleColumnName);
    }
    
    /**
     * Retorna conjunto de termos considerados adultos
     * 
     * @return Conjunto de termos adultos
     */
    public static Set<String> getAdultTerms() {
        // A copy, so callers cannot alter the shared term set.
        return new HashSet<>(ADULT_TERMS); // Retorna cópia para evitar modificação
    }
    
    /**
     * Atualiza o campo isAdult na tabela Categories baseado nos termos adultos
     * 
     * @param database Instância do banco de dados
     */
    public static void updateCategoryAdultFlags(AppDatabase database) {
        // A null database is a no-op.
        if (database == null) {
            return;
        }
        
        // Returns at once. The caller gets no completion signal, and errors are only logged. Each
        // category is written individually, so an exception midway leaves the earlier rows already
        // updated.
        new Thread(() -> {
            try {
                CategoryDao categoryDao = database.categoryDao();
                List<Category> allCategories = categoryDao.getAllForBatchUpdate();
                
                Log.d("ContentFilter", "Updating isAdult flags for " + allCategories.size() + " categories...");
                
                int updatedCount = 0;
                // Every category is rewritten, even when its flag is unchanged. updatedCount
                // therefore equals the list size on success.
                for (Category category : allCategories) {
                    boolean isAdult = isAdultCategory(category.getCategoryName());
                    categoryDao.updateIsAdult(category.getCategoryId(), isAdult);
                    updatedCount++;
                    
                    if (isAdult) {
                        Log.d("ContentFilter", "Marked as adult: " + category.getCategoryName());
                    }
                }
                
                Log.i("ContentFilter", "Successfully updated isAdult flags for " + updatedCount + " categories");
                
            } catch (Exception e) {
                Log.e("ContentFilter", "Error updating category adult flags", e);
            }
        }).start();
    }
}
